/*
 * Adds lease-related reconciliation setup to every active data rule that belongs to one business
 * app, as a step run after the upgrade SQL. It first reads the ids of the non-backup rules in
 * t_ai_recdatarule for that app and stops if none are found. Otherwise it writes, in order, two
 * amount type entries, then five common filters with their child rows, and then twelve data rule
 * entries per found rule that point back at those amount type and filter ids. Amount types and
 * filters use fixed ids and are deleted before they are inserted. Rule entries get ids generated
 * at run time. Any exception stops the remaining steps, is logged, and marks the returned result
 * as failed.
 */
package kd.fi.frm.upgradeservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.CollectionUtils;
import kd.bos.util.ExceptionUtils;
import kd.bos.util.StringUtils;

/**
 * 升级服务：为固定资产的对账数据规则新增租赁合同相关规则
 */
public class FaLeaseContractRuleUpService implements IUpgradeService {

    /**
     * Shared by all instances; used only to record the failure in the catch block.
     */
    private static final Log logger = LogFactory.getLog(FaLeaseContractRuleUpService.class.getName());
    /**
     * Every statement in this class goes through this route.
     */
    private static final DBRoute DB_ROUTE = DBRoute.of("fi");

    /**
     * Ignores all four arguments. The work depends only on which data rules exist on the route, so
     * the same SQL runs whatever version, iteration, database key or file triggered it.
     */
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // Created before the try so that both the early return and the catch block hand back this
        // same object. Only the catch block changes it.
        UpgradeResult upgradeResult = new UpgradeResult();
        try {
            // 判断当前账套中固定资产的数据规则是否为空
            String queryDataRuleSql = "select fid from t_ai_recdatarule where fbizapp = ? and fisbak = '0'";
            // The fixed app id is bound as a parameter rather than concatenated into the SQL.
            // Collecting the ids into a Set means any duplicate fid from the query is counted
            // once, so each rule later receives exactly one copy of the entry templates.
            Set<Long> faDataRulePks = DB.query(DB_ROUTE, queryDataRuleSql, new Object[]{"83bfebc800001aac"}, resultSet -> {
                Set<Long> pks = new HashSet<>(100);
                while (resultSet.next()) {
                    pks.add(resultSet.getLong("fid"));
                }
                return pks;
            });
            // 数据规则为空，结束
            if (CollectionUtils.isEmpty(faDataRulePks)) {
                // No rule qualifies, so nothing is written. The result goes back exactly as
                // constructed.
                return upgradeResult;
            }
            // The order matters. The amount type and filter ids written by the first two calls are
            // the ids that the rule entries written by the third call refer to.
            saveAmountType();
            saveCommonFilter();
            saveDataRuleEntry(faDataRulePks);
        } catch (Exception e) {
            // Logged at info level together with the exception. The stack trace text is also
            // copied into the result's error info, so the upgrade framework reports the failure
            // instead of treating the step as done.
            logger.info("UPGRADE LEASE_CONTRACT REC DATA RULE ERROR", e);
            upgradeResult.setSuccess(false);
            upgradeResult.setErrorInfo("UPGRADE LEASE_CONTRACT REC DATA RULE ERROR" + ExceptionUtils.getExceptionStackTraceMessage(e));
        }
        return upgradeResult;
    }

    /**
     * Writes the two amount types referenced by the rule entries: id 2097275155796798464 with code
     * X and the lease liability original value name, and id 2097275155796798465 with code Y and
     * the unrecognised financing cost name. Both rows hang under the parent fid
     * 731601043674138624.
     */
    private void saveAmountType() {

        // 保存金额分录表
        String deleteSql = "DELETE FROM t_ai_amounttypeentry WHERE fentryid IN (2097275155796798464,2097275155796798465)";
        // Removing exactly the two entry ids about to be inserted lets the step run again without
        // hitting duplicate keys. Any other entries under the same parent are left alone.
        DB.execute(DB_ROUTE, deleteSql);
        // 金额类型设置
        // (未确认融资费用、租赁负债原值)
        String insertSql = "INSERT INTO t_ai_amounttypeentry(fid,fentryid,fseq,fmodifierid,forgid,fmasterid,fnumber,fname) VALUES (?,?,?,?,?,?,?,?)";
        // Each Object[] must match the eight placeholders in order: fid, fentryid, fseq,
        // fmodifierid, forgid, fmasterid, fnumber, fname.
        List<Object[]> entryParams = new ArrayList<>(2);
        Object[] entryParam1 = new Object[8];
        entryParam1[0] = 731601043674138624L;
        entryParam1[1] = 2097275155796798464L;
        // The sequence numbers 101 and 102 fix the order of these two entries under the shared
        // parent.
        entryParam1[2] = 101;
        entryParam1[3] = 0L;
        entryParam1[4] = 0L;
        entryParam1[5] = 0L;
        entryParam1[6] = "X";
        entryParam1[7] = "租赁负债原值";
        entryParams.add(entryParam1);
        Object[] entryParam2 = new Object[8];
        entryParam2[0] = 731601043674138624L;
        entryParam2[1] = 2097275155796798465L;
        entryParam2[2] = 102;
        entryParam2[3] = 0L;
        entryParam2[4] = 0L;
        entryParam2[5] = 0L;
        entryParam2[6] = "Y";
        entryParam2[7] = "未确认融资费用";
        entryParams.add(entryParam2);
        // One batch inserts both rows. A failure here throws to the caller's catch, and the
        // localized rows below are never written.
        DB.executeBatch(DB_ROUTE, insertSql, entryParams);

        // The localized table is keyed by the same fentryid values, so it is cleared and refilled
        // with the same two ids.
        deleteSql = "DELETE FROM t_ai_amounttypeentry_l WHERE fentryid in (2097275155796798464,2097275155796798465)";
        DB.execute(DB_ROUTE, deleteSql);
        // Each localized row carries its own fixed fpkid, the entry id it belongs to, the locale
        // zh_CN and the same name as the base row.
        insertSql = "INSERT INTO t_ai_amounttypeentry_l(fpkid,fentryid,flocaleid,fname) VALUES (?,?,?,?)";
        List<Object[]> entryLParams = new ArrayList<>(2);
        Object[] entryLParam1 = new Object[4];
        entryLParam1[0] = "4KLUV687R02E";
        entryLParam1[1] = 2097275155796798464L;
        entryLParam1[2] = "zh_CN";
        entryLParam1[3] = "租赁负债原值";
        entryLParams.add(entryLParam1);
        Object[] entryLParam2 = new Object[4];
        entryLParam2[0] = "4KLUV687R02G";
        entryLParam2[1] = 2097275155796798465L;
        entryLParam2[2] = "zh_CN";
        entryLParam2[3] = "未确认融资费用";
        entryLParams.add(entryLParam2);
        DB.executeBatch(DB_ROUTE, insertSql, entryLParams);
    }

    /**
     * Builds five common filters keyed by fixed fids and fills four tables for each one: the
     * filter itself, its zh_CN name, one assist entry and one field-map entry. The four delete
     * statements list the same five fids, so adding a filter means adding its id to every list and
     * to every set below.
     */
    private void saveCommonFilter() {
        // 保存数据过滤方案表
        String deleteSql = "DELETE FROM t_ai_rec_common_filter WHERE fid IN (2097278958428174336,2097280088130530304,2097953196051083264,2102391159275089920,2102893599833210880)";
        // Clearing first makes a rerun replace these filters instead of failing on their primary
        // keys.
        DB.execute(DB_ROUTE, deleteSql);
        String insertSql = "insert into t_ai_rec_common_filter(fid,fmodifierid,forgid,fmasterid,fnumber,fentity,fperiod,fbizdate,fbizorg,fpreset,fdetailrule) values (?,?,?,?,?,?,?,?,?,?,?)";

        // 格式：fid,编码,业务对象,期间字段,业务日期字段
        Set<String> paramStrSet = new HashSet<>(4);
        // Each string is split on commas, so no field may contain a comma. The last field must not
        // be empty either: String.split drops trailing empty fields, and split[4] would then be
        // out of bounds. That is why missing trailing values are written as a single space.
        paramStrSet.add("2097278958428174336,amortize,fa_lease_rent_settle,amortizationperiod, ");
        paramStrSet.add("2097953196051083264,fa_card_lease,fa_card_fin,,finaccountdate");
        paramStrSet.add("2097280088130530304,lease_close,fa_lease_debit_balance, , ");
        paramStrSet.add("2102391159275089920,fa_change_dept3,fa_change_dept,,changedate");
        paramStrSet.add("2102893599833210880,fa_clear_lease,fa_clearbill,,cleardate");
        List<Object[]> commonFilterParams = new ArrayList<>(4);
        // HashSet order is unspecified, but every row carries its own fid, so the insert order
        // does not matter.
        for (String paramStr : paramStrSet) {
            // For example, the fa_card_fin string splits into the fid, fa_card_lease, fa_card_fin,
            // an empty string and finaccountdate. The empty period field then becomes a single
            // space at the next check.
            String[] split = paramStr.split(",");
            Object[] param = new Object[11];
            long fid = Long.parseLong(split[0]);
            param[0] = fid;
            param[1] = 0L;
            param[2] = 0L;
            param[3] = fid;
            param[4] = split[1];
            param[5] = split[2];
            // Empty period or date fields are stored as one space, never as an empty string. A
            // field already holding a space also ends up as one space on either branch.
            param[6] = StringUtils.isEmpty(split[3]) ? " " : split[3];
            param[7] = StringUtils.isEmpty(split[4]) ? " " : split[4];
            param[8] = "org";
            // fmasterid above reuses fid, and every filter is stored with the org field "org" and
            // with both preset and detail-rule flags set.
            param[9] = Boolean.TRUE;
            param[10] = Boolean.TRUE;
            commonFilterParams.add(param);
        }
        // All five filters go in one batch, before their localized names and child rows are
        // written.
        DB.executeBatch(DB_ROUTE, insertSql, commonFilterParams);

        // Localized names are keyed by the same five fids and are cleared in the same way.
        deleteSql = "DELETE FROM t_ai_rec_common_filter_l WHERE fid IN (2097278958428174336,2097280088130530304,2097953196051083264,2102391159275089920,2102893599833210880)";
        DB.execute(DB_ROUTE, deleteSql);
        // Parsed like the filter strings: fpkid, then the filter fid, then the zh_CN name. No name
        // may contain a comma.
        insertSql = "INSERT INTO t_ai_rec_common_filter_l(fpkid,fid,flocaleid,fname) VALUES (?,?,?,?)";
        Set<String> commonFilterLParamStrSet = new HashSet<>(4);
        commonFilterLParamStrSet.add("4KLVJWYTN5CS,2097278958428174336,摊销与计息");
        commonFilterLParamStrSet.add("4KLVS4+04305,2097280088130530304,租赁负债余额");
        commonFilterLParamStrSet.add("4KP2J15AAM=H,2097953196051083264,财务卡片");
        commonFilterLParamStrSet.add("4L8BRE=M=3CL,2102391159275089920,租赁变更单");
        commonFilterLParamStrSet.add("4L=RMP1EGKC4,2102893599833210880,清理单_租赁");
        List<Object[]> commonFilterLParams = new ArrayList<>(4);
        for (String commonFilterLParamStr : commonFilterLParamStrSet) {
            String[] split = commonFilterLParamStr.split(",");
            Object[] param = new Object[4];
            param[0] = split[0];
            param[1] = Long.valueOf(split[1]);
            param[2] = "zh_CN";
            param[3] = split[2];
            commonFilterLParams.add(param);
        }
        DB.executeBatch(DB_ROUTE, insertSql, commonFilterLParams);

        // Each filter has exactly one assist entry. Deleting by fid removes every entry of these
        // five filters, not only the entry ids inserted below.
        deleteSql = "DELETE FROM t_ai_rec_common_entry WHERE fid IN (2097278958428174336,2097280088130530304,2097953196051083264,2102391159275089920,2102893599833210880)";
        DB.execute(DB_ROUTE, deleteSql);
        // Each string holds the filter fid, the entry id and an entity path ending in assetcat.
        // The path differs by business object, for example realentry.realcard.assetcat for
        // fa_change_dept.
        insertSql = "INSERT INTO t_ai_rec_common_entry(fid,fentryid,fseq,fbizassist0) VALUES (?,?,?,?)";
        Set<String> entryParamStrSet = new HashSet<>(4);
        entryParamStrSet.add("2097278958428174336,2097278958528837632,leasecontract.assetcat");
        entryParamStrSet.add("2097280088130530304,2097280088155696128,leasecontract.assetcat");
        entryParamStrSet.add("2097953196051083264,2097953196344684544,realcard.assetcat");
        entryParamStrSet.add("2102391159275089920,2102391159610634240,realentry.realcard.assetcat");
        entryParamStrSet.add("2102893599833210880,2102893600202309632,detail_entry.realcard.assetcat");
        List<Object[]> entryParams = new ArrayList<>(4);
        for (String entryParamStr : entryParamStrSet) {
            String[] split = entryParamStr.split(",");
            Object[] param = new Object[4];
            param[0] = Long.valueOf(split[0]);
            param[1] = Long.valueOf(split[1]);
            // There is only one entry per filter, so the sequence is always 1.
            param[2] = 1;
            param[3] = split[2];
            entryParams.add(param);
        }
        DB.executeBatch(DB_ROUTE, insertSql, entryParams);

        // Field-map rows hang off the same five filter fids and are replaced the same way.
        deleteSql = "DELETE FROM t_ai_acctfieldmapentry WHERE fid IN (2097278958428174336,2097280088130530304,2097953196051083264,2102391159275089920,2102893599833210880)";
        DB.execute(DB_ROUTE, deleteSql);
        insertSql = "INSERT INTO t_ai_acctfieldmapentry(fid,fseq,fentryid,fdatatype,fentityid,ffieldname,ffieldkey) VALUES (?,?,?,?,?,?,?)";
        Set<String> fieldMapEntryParamStrSet = new HashSet<>(4);
        // Only the filter fid and the entry id vary. The other five columns are the same for every
        // filter.
        fieldMapEntryParamStrSet.add("2097278958428174336,2097278958537354240");
        fieldMapEntryParamStrSet.add("2097280088130530304,2097280088163956736");
        fieldMapEntryParamStrSet.add("2097953196051083264,2097953196344560642");
        fieldMapEntryParamStrSet.add("2102391159275089920,2102391159610758146");
        fieldMapEntryParamStrSet.add("2102893599833210880,2102893600202308610");
        List<Object[]> fieldMapEntryParams = new ArrayList<>(4);
        for (String fieldMapEntryParamStr : fieldMapEntryParamStrSet) {
            String[] split = fieldMapEntryParamStr.split(",");
            // The placeholders are in fid, fseq, fentryid order. The entry id therefore goes into
            // slot 2, not slot 1.
            Object[] param = new Object[7];
            param[0] = Long.valueOf(split[0]);
            param[1] = 1;
            param[2] = Long.valueOf(split[1]);
            param[3] = "1";
            param[4] = "fa_assetcategory";
            param[5] = "资产类别";
            param[6] = "basedata0";
            fieldMapEntryParams.add(param);
        }
        DB.executeBatch(DB_ROUTE, insertSql, fieldMapEntryParams);
    }

    /**
     * Each template row matches the thirteen insert columns in order: fid, fseq, fentryid,
     * fdatatype, fbizobj, fdatafilterdesc, famounttype, fdetailrule, fdatafilter_tag,
     * fcommonfilter, famount, famountexp_tag, fdisable. Slots 0 and 2 hold 0L placeholders that
     * are filled for each rule. famounttype points at one of the two amount entries written by
     * saveAmountType.
     */
    private void saveDataRuleEntry(Set<Long> faDataRulePks) {
        // 该账套的所有固定资产数据规则都添加以下数据规则条目

        List<Object[]> dataRuleEntryParams = new ArrayList<>(12);
        // 初始化卡片
        dataRuleEntryParams.add(
                new Object[]{0L, 1100, 0L, "0", "fa_initcard_fin", "期间 = 0 and 发生期间 = 0", 2097275155796798464L,
                        "1", "{\"expression\":\"period = 0 and bizperiod = 0  \",\"exprTran\":\"期间 = 0 and 发生期间 = 0  \",\"description\":{\"zh_CN\":\"\"},\"filterCondition\":{\"filterRow\":[],\"forList\":false},\"filterString\":\"{\\\"filterRow\\\":[],\\\"forList\\\":false}\",\"enabled\":true,\"id\":\"4KSDCFAF9NYH\",\"seq\":0,\"initialized\":false,\"localeExprTran\":{\"zh_CN\":\"期间 = 0 and 发生期间 = 0  \"},\"exprDesc\":\"期间 = 0 and 发生期间 = 0  \"}", 731607181056747520L, "租赁负债原值", "leasedebtorigin", "1"});
        // The two initial-card rows point to common filter 731607181056747520, which is not one of
        // the five filters written by saveCommonFilter. The other rows use those five.
        dataRuleEntryParams.add(
                new Object[]{0L, 1101, 0L, "0", "fa_initcard_fin", "期间 = 0 and 发生期间 = 0", 2097275155796798465L,
                        "1", "{\"expression\":\"period = 0 and bizperiod = 0\",\"exprTran\":\"期间 = 0 and 发生期间 = 0\",\"description\":{\"zh_CN\":\"\"},\"filterCondition\":{\"filterRow\":[],\"forList\":false},\"filterString\":\"{\\\"filterRow\\\":[],\\\"forList\\\":false}\",\"enabled\":true,\"id\":\"4KLUQK/H47A9\",\"seq\":0,\"initialized\":false,\"localeExprTran\":{\"zh_CN\":\"期间 = 0 and 发生期间 = 0\"},\"exprDesc\":\"期间 = 0 and 发生期间 = 0\"}", 731607181056747520L, "未确认融资费用", "noconfirmfincost", "1"});
        // 财务卡片.未确认融资费用 - 1102
        dataRuleEntryParams.add(
                new Object[]{0L, 1102, 0L, "2", "fa_card_fin", "发生期间 = 期间   and  期间 <>  0 and 原始数据  = true",
                        2097275155796798465L, "1",
                        "{\"expression\":\"bizperiod = period   and  period <>  0 and originaldata  = true\",\"exprTran\":\"发生期间 = 期间   and  期间 <>  0 and 原始数据  = true\",\"description\":{\"zh_CN\":\"\"},\"filterCondition\":{\"filterRow\":[],\"forList\":false},\"filterString\":\"{\\\"filterRow\\\":[],\\\"forList\\\":false}\",\"enabled\":true,\"id\":\"4KSE7+S4SV7A\",\"seq\":0,\"initialized\":false,\"localeExprTran\":{\"zh_CN\":\"发生期间 = 期间   and  期间 <>  0 and 原始数据  = true\"},\"exprDesc\":\"发生期间 = 期间   and  期间 <>  0 and 原始数据  = true\"}", 2097953196051083264L, "未确认融资费用", "noconfirmfincost", "1"});
        // Together with the row above, this pairs the financial card filter 2097953196051083264
        // with both amount types, one row per amount type.
        dataRuleEntryParams.add(
                new Object[]{0L, 1103, 0L, "3", "fa_card_fin", "发生期间 = 期间   and  期间 <>  0 and 原始数据  = true",
                        2097275155796798464L, "1",
                        "{\"expression\":\"bizperiod = period   and  period <>  0 and originaldata  = true\",\"exprTran\":\"发生期间 = 期间   and  期间 <>  0 and 原始数据  = true\",\"description\":{\"zh_CN\":\"\"},\"filterCondition\":{\"filterRow\":[],\"forList\":false},\"filterString\":\"{\\\"filterRow\\\":[],\\\"forList\\\":false}\",\"enabled\":true,\"id\":\"4KSE7M=01K5N\",\"seq\":0,\"initialized\":false,\"localeExprTran\":{\"zh_CN\":\"发生期间 = 期间   and  期间 <>  0 and 原始数据  = true\"},\"exprDesc\":\"发生期间 = 期间   and  期间 <>  0 and 原始数据  = true\"}", 2097953196051083264L, "租赁负债原值", "leasedebtorigin", "1"});
        // 清理资产详情.终止租赁负债原值 1104
        dataRuleEntryParams.add(
                new Object[]{0L, 1104, 0L, "2", "fa_clearbill", "清理来源 等于 租赁终止", 2097275155796798464L, "1",
                        "{\"expression\":\"\",\"exprTran\":\"清理来源 等于 租赁终止\",\"description\":{\"zh_CN\":\"\"},\"filterCondition\":{\"filterRow\":[{\"id\":\"4KLVB2MJL8//\",\"leftBracket\":\"\",\"compareType\":\"105\",\"fieldName\":\"clearsource\",\"rightBracket\":\"\",\"logic\":\"0\",\"value\":[{\"id\":\"4KLVB2MN5H0G\",\"value\":\"LEASE_TERMINATION\"}],\"baseDataIds\":[],\"lock\":false}],\"forList\":false},\"filterString\":\"{\\\"filterRow\\\":[{\\\"id\\\":\\\"4KLVB2MJL8//\\\",\\\"leftBracket\\\":\\\"\\\",\\\"compareType\\\":\\\"105\\\",\\\"fieldName\\\":\\\"clearsource\\\",\\\"rightBracket\\\":\\\"\\\",\\\"logic\\\":\\\"0\\\",\\\"value\\\":[{\\\"id\\\":\\\"4KLVB2MN5H0G\\\",\\\"value\\\":\\\"LEASE_TERMINATION\\\"}],\\\"baseDataIds\\\":[],\\\"lock\\\":false}],\\\"forList\\\":false}\",\"enabled\":true,\"id\":\"4KLVB2NKGT3N\",\"seq\":0,\"initialized\":false,\"localeExprTran\":{\"zh_CN\":\"清理来源 等于 租赁终止\"},\"exprDesc\":\"清理来源 等于 租赁终止\"}", 2102893599833210880L, "清理资产详情分录.终止租赁负债原值", "detail_entry.leasedebtorigin", "1"});
        // Rows 1104 and 1105 both match termination-sourced clear bills through filter 2102893599833210880.
        // They split the terminated original value and the unrecognised financing cost across the
        // two amount types.
        dataRuleEntryParams.add(
                new Object[]{0L, 1105, 0L, "3", "fa_clearbill", "清理来源 等于 租赁终止", 2097275155796798465L, "1",
                        "{\"expression\":\"\",\"exprTran\":\"清理来源 等于 租赁终止\",\"description\":{\"zh_CN\":\"\"},\"filterCondition\":{\"filterRow\":[{\"id\":\"4KLVC0N+O+IH\",\"leftBracket\":\"\",\"compareType\":\"105\",\"fieldName\":\"clearsource\",\"rightBracket\":\"\",\"logic\":\"0\",\"value\":[{\"id\":\"4KLVC0N+Q4OJ\",\"value\":\"LEASE_TERMINATION\"}],\"baseDataIds\":[],\"lock\":false}],\"forList\":false},\"filterString\":\"{\\\"filterRow\\\":[{\\\"id\\\":\\\"4KLVC0N+O+IH\\\",\\\"leftBracket\\\":\\\"\\\",\\\"compareType\\\":\\\"105\\\",\\\"fieldName\\\":\\\"clearsource\\\",\\\"rightBracket\\\":\\\"\\\",\\\"logic\\\":\\\"0\\\",\\\"value\\\":[{\\\"id\\\":\\\"4KLVC0N+Q4OJ\\\",\\\"value\\\":\\\"LEASE_TERMINATION\\\"}],\\\"baseDataIds\\\":[],\\\"lock\\\":false}],\\\"forList\\\":false}\",\"enabled\":true,\"id\":\"4KLVC0N2=DQ/\",\"seq\":0,\"initialized\":false,\"localeExprTran\":{\"zh_CN\":\"清理来源 等于 租赁终止\"},\"exprDesc\":\"清理来源 等于 租赁终止\"}", 2102893599833210880L, "清理资产详情分录.终止未确认融资费用", "detail_entry.noconfirmfincost", "1"});

        // 租金
        dataRuleEntryParams.add(
                new Object[]{0L, 1106, 0L, "2", "fa_lease_rent_settle",
                        "合同号.是否备份 等于 否   and    合同号.豁免 等于 否", 2097275155796798464L, "1",
                        "{\"expression\":\"\",\"exprTran\":\"合同号.是否备份 等于 否   and    合同号.豁免 等于 否\",\"description\":{\"zh_CN\":\"\"},\"filterCondition\":{\"filterRow\":[{\"id\":\"4L80DA6D7O=G\",\"leftBracket\":\"\",\"compareType\":\"105\",\"fieldName\":\"leasecontract.isbak\",\"rightBracket\":\"\",\"logic\":\"0\",\"value\":[{\"id\":\"4LHBI7VS+9TT\",\"value\":\"0\"}],\"baseDataIds\":[],\"lock\":false},{\"id\":\"4LHBI7VS0C9U\",\"leftBracket\":\"\",\"compareType\":\"105\",\"fieldName\":\"leasecontract.isexempt\",\"rightBracket\":\"\",\"logic\":\"0\",\"value\":[{\"id\":\"4LHBI7VS+9TU\",\"value\":\"0\"}],\"baseDataIds\":[],\"lock\":false}],\"forList\":false},\"filterString\":\"{\\\"filterRow\\\":[{\\\"id\\\":\\\"4L80DA6D7O=G\\\",\\\"leftBracket\\\":\\\"\\\",\\\"compareType\\\":\\\"105\\\",\\\"fieldName\\\":\\\"leasecontract.isbak\\\",\\\"rightBracket\\\":\\\"\\\",\\\"logic\\\":\\\"0\\\",\\\"value\\\":[{\\\"id\\\":\\\"4LHBI7VS+9TT\\\",\\\"value\\\":\\\"0\\\"}],\\\"baseDataIds\\\":[],\\\"lock\\\":false},{\\\"id\\\":\\\"4LHBI7VS0C9U\\\",\\\"leftBracket\\\":\\\"\\\",\\\"compareType\\\":\\\"105\\\",\\\"fieldName\\\":\\\"leasecontract.isexempt\\\",\\\"rightBracket\\\":\\\"\\\",\\\"logic\\\":\\\"0\\\",\\\"value\\\":[{\\\"id\\\":\\\"4LHBI7VS+9TU\\\",\\\"value\\\":\\\"0\\\"}],\\\"baseDataIds\\\":[],\\\"lock\\\":false}],\\\"forList\\\":false}\",\"enabled\":true,\"id\":\"4LHBI7Y/1AX4\",\"seq\":0,\"initialized\":false,\"localeExprTran\":{\"zh_CN\":\"合同号.是否备份 等于 否   and    合同号.豁免 等于 否\"},\"exprDesc\":\"合同号.是否备份 等于 否   and    合同号.豁免 等于 否\"}", 2097278958428174336L, "租金", "rent", "1"});
        // Rent and interest both come from fa_lease_rent_settle under filter 2097278958428174336.
        // The filter JSON restricts to contracts whose isbak and isexempt are both "0".
        dataRuleEntryParams.add(
                new Object[]{0L, 1107, 0L, "3", "fa_lease_rent_settle",
                        "合同号.是否备份 等于 否   and    合同号.豁免 等于 否", 2097275155796798465L, "1",
                        "{\"expression\":\"\",\"exprTran\":\"合同号.是否备份 等于 否   and    合同号.豁免 等于 否\",\"description\":{\"zh_CN\":\"\"},\"filterCondition\":{\"filterRow\":[{\"id\":\"4L80E1Z9SQ2I\",\"leftBracket\":\"\",\"compareType\":\"105\",\"fieldName\":\"leasecontract.isbak\",\"rightBracket\":\"\",\"logic\":\"0\",\"value\":[{\"id\":\"4LHBJ41JAN2L\",\"value\":\"0\"}],\"baseDataIds\":[],\"lock\":false},{\"id\":\"4LHBJ41JCQJM\",\"leftBracket\":\"\",\"compareType\":\"105\",\"fieldName\":\"leasecontract.isexempt\",\"rightBracket\":\"\",\"logic\":\"0\",\"value\":[{\"id\":\"4LHBJ41JAN2M\",\"value\":\"0\"}],\"baseDataIds\":[],\"lock\":false}],\"forList\":false},\"filterString\":\"{\\\"filterRow\\\":[{\\\"id\\\":\\\"4L80E1Z9SQ2I\\\",\\\"leftBracket\\\":\\\"\\\",\\\"compareType\\\":\\\"105\\\",\\\"fieldName\\\":\\\"leasecontract.isbak\\\",\\\"rightBracket\\\":\\\"\\\",\\\"logic\\\":\\\"0\\\",\\\"value\\\":[{\\\"id\\\":\\\"4LHBJ41JAN2L\\\",\\\"value\\\":\\\"0\\\"}],\\\"baseDataIds\\\":[],\\\"lock\\\":false},{\\\"id\\\":\\\"4LHBJ41JCQJM\\\",\\\"leftBracket\\\":\\\"\\\",\\\"compareType\\\":\\\"105\\\",\\\"fieldName\\\":\\\"leasecontract.isexempt\\\",\\\"rightBracket\\\":\\\"\\\",\\\"logic\\\":\\\"0\\\",\\\"value\\\":[{\\\"id\\\":\\\"4LHBJ41JAN2M\\\",\\\"value\\\":\\\"0\\\"}],\\\"baseDataIds\\\":[],\\\"lock\\\":false}],\\\"forList\\\":false}\",\"enabled\":true,\"id\":\"4LHBJ41QMJYN\",\"seq\":0,\"initialized\":false,\"localeExprTran\":{\"zh_CN\":\"合同号.是否备份 等于 否   and    合同号.豁免 等于 否\"},\"exprDesc\":\"合同号.是否备份 等于 否   and    合同号.豁免 等于 否\"}", 2097278958428174336L, "利息费用", "interest", "1"});

        // 租赁负债余额
        dataRuleEntryParams.add(
                new Object[]{0L, 1108, 0L, "4", "fa_lease_debit_balance", "摊销期间 = 对账期间",
                        2097275155796798464L, "1",
                        "{\"expression\":\"amortizationperiod =  con_period \",\"exprTran\":\"摊销期间 =  对账期间 \",\"description\":{\"zh_CN\":\"\"},\"filterCondition\":{\"filterRow\":[],\"forList\":false},\"filterString\":\"{\\\"filterRow\\\":[],\\\"forList\\\":false}\",\"enabled\":true,\"id\":\"4KSX4DAGO+TQ\",\"seq\":0,\"initialized\":false,\"localeExprTran\":{\"zh_CN\":\"摊销期间 =  对账期间 \"},\"exprDesc\":\"摊销期间 =  对账期间 \"}", 2097280088130530304L, "租赁负债原值余额", "leaseliaboribalbance", "1"});
        // Both balance rows use filter 2097280088130530304 and compare amortizationperiod with
        // con_period rather than with a fixed period.
        dataRuleEntryParams.add(
                new Object[]{0L, 1109, 0L, "4", "fa_lease_debit_balance", "摊销期间 = 对账期间",
                        2097275155796798465L, "1",
                        "{\"expression\":\"amortizationperiod =  con_period \",\"exprTran\":\"摊销期间 =  对账期间 \",\"description\":{\"zh_CN\":\"\"},\"filterCondition\":{\"filterRow\":[],\"forList\":false},\"filterString\":\"{\\\"filterRow\\\":[],\\\"forList\\\":false}\",\"enabled\":true,\"id\":\"4KSX4Q3V42Y3\",\"seq\":0,\"initialized\":false,\"localeExprTran\":{\"zh_CN\":\"摊销期间 =  对账期间 \"},\"exprDesc\":\"摊销期间 =  对账期间 \"}", 2097280088130530304L, "利息费用余额", "interestbalance", "1"});

        // 实物变更单.未确认融资费用
        dataRuleEntryParams.add(
                new Object[]{0L, 1114, 0L, "2", "fa_change_dept", "来源方式 等于 租赁变更", 2097275155796798465L, "1",
                        "{\"expression\":\"\",\"exprTran\":\"来源方式 等于 租赁变更\",\"description\":{\"zh_CN\":\"\"},\"filterCondition\":{\"filterRow\":[{\"id\":\"4KLWKSRW9L+N\",\"leftBracket\":\"\",\"compareType\":\"105\",\"fieldName\":\"sourcetype\",\"rightBracket\":\"\",\"logic\":\"0\",\"value\":[{\"id\":\"4KOW9OO38TXW\",\"value\":\"4\"}],\"baseDataIds\":[],\"lock\":false}],\"forList\":false},\"filterString\":\"{\\\"filterRow\\\":[{\\\"id\\\":\\\"4KLWKSRW9L+N\\\",\\\"leftBracket\\\":\\\"\\\",\\\"compareType\\\":\\\"105\\\",\\\"fieldName\\\":\\\"sourcetype\\\",\\\"rightBracket\\\":\\\"\\\",\\\"logic\\\":\\\"0\\\",\\\"value\\\":[{\\\"id\\\":\\\"4KOW9OO38TXW\\\",\\\"value\\\":\\\"4\\\"}],\\\"baseDataIds\\\":[],\\\"lock\\\":false}],\\\"forList\\\":false}\",\"enabled\":true,\"id\":\"4KOW9OR2B6JA\",\"seq\":0,\"initialized\":false,\"localeExprTran\":{\"zh_CN\":\"来源方式 等于 租赁变更\"},\"exprDesc\":\"来源方式 等于 租赁变更\"}", 2102391159275089920L, "实物变更详情.财务变更详情.变更后财务信息.未确认融资费用 - 实物变更详情.财务变更详情.变更前财务信息.未确认融资费用", "realentry.finentry.af_fin_info.noconfirmfincost - realentry.finentry.bf_fin_info.noconfirmfincost", "1"});
        // 实物变更.租赁负债原值
        dataRuleEntryParams.add(
                new Object[]{0L, 1115, 0L, "3", "fa_change_dept", "来源方式 等于 租赁变更", 2097275155796798464L, "1",
                        "{\"expression\":\"\",\"exprTran\":\"来源方式 等于 租赁变更\",\"description\":{\"zh_CN\":\"\"},\"filterCondition\":{\"filterRow\":[{\"id\":\"4KLWRBV5VHTA\",\"leftBracket\":\"\",\"compareType\":\"105\",\"fieldName\":\"sourcetype\",\"rightBracket\":\"\",\"logic\":\"0\",\"value\":[{\"id\":\"4KOWCAAHT/FO\",\"value\":\"4\"}],\"baseDataIds\":[],\"lock\":false}],\"forList\":false},\"filterString\":\"{\\\"filterRow\\\":[{\\\"id\\\":\\\"4KLWRBV5VHTA\\\",\\\"leftBracket\\\":\\\"\\\",\\\"compareType\\\":\\\"105\\\",\\\"fieldName\\\":\\\"sourcetype\\\",\\\"rightBracket\\\":\\\"\\\",\\\"logic\\\":\\\"0\\\",\\\"value\\\":[{\\\"id\\\":\\\"4KOWCAAHT/FO\\\",\\\"value\\\":\\\"4\\\"}],\\\"baseDataIds\\\":[],\\\"lock\\\":false}],\\\"forList\\\":false}\",\"enabled\":true,\"id\":\"4KOWCAAP+RCO\",\"seq\":0,\"initialized\":false,\"localeExprTran\":{\"zh_CN\":\"来源方式 等于 租赁变更\"},\"exprDesc\":\"来源方式 等于 租赁变更\"}", 2102391159275089920L, "实物变更详情.财务变更详情.变更后财务信息.租赁负债原值 - 实物变更详情.财务变更详情.变更前财务信息.租赁负债原值", "realentry.finentry.af_fin_info.leasedebtorigin - realentry.finentry.bf_fin_info.leasedebtorigin", "1"});

        // Requests 16 ids for each rule, which covers the twelve templates. For example, 3 rules
        // get 48 ids and consume 36 of them. More than 16 templates would push pkIndex past the
        // end of the array.
        long[] pks = DB.genLongIds("t_ai_recdataruleentry", faDataRulePks.size() * 16);
        // A single running index across both loops gives every copied row a distinct fentryid from
        // the generated block.
        int pkIndex = 0;
        // Sized to the same bound as the id block. The actual row count is rules × 12.
        List<Object[]> allDataRuleEntryParams = new ArrayList<>(faDataRulePks.size() * 16);
        // 为每个数据规则复制全部条目，并分配新的分录id
        for (Long pk : faDataRulePks) {
            // For each rule, all templates are emitted in list order, so each rule gets the same
            // twelve entries in the same sequence.
            for (Object[] dataRuleEntryParam : dataRuleEntryParams) {
                // A copy is required because the same templates are reused for every rule. Writing
                // slots 0 and 2 into the templates directly would leave every added row pointing
                // at one array holding only the last rule's ids.
                Object[] param = Arrays.copyOf(dataRuleEntryParam, dataRuleEntryParam.length);
                // Slot 0 is fid, which ties the entry to its parent data rule.
                param[0] = pk;
                // Slot 2 is fentryid. The copy is shallow, but only these two slots are replaced,
                // and the shared values in the other slots are never modified.
                param[2] = pks[pkIndex++];
                allDataRuleEntryParams.add(param);
            }
        }
        // Empty only when the set is empty, and the caller has already returned before that case.
        if (allDataRuleEntryParams.size() > 0) {
            String insertSql = "insert into t_ai_recdataruleentry(fid,fseq,fentryid,fdatatype,fbizobj,fdatafilterdesc,famounttype,fdetailrule,fdatafilter_tag,fcommonfilter,famount,famountexp_tag,fdisable) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // All rules' entries are inserted in one batch. Unlike the earlier tables, nothing is
            // deleted first, and each run generates fresh entry ids.
            DB.executeBatch(DB_ROUTE, insertSql, allDataRuleEntryParams);
        }
    }
}

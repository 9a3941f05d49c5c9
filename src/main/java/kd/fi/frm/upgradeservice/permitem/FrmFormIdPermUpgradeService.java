/*
 * Runs as a platform upgrade step before SQL scripts execute, and registers permission items for
 * the two reconciliation-scheme forms under both the FRM and IEP app ids. Each
 * addPermItemsByExistPermItem call is given the VIEW item on a source form and app, then a target
 * form and app, then a one-element list of items, all built from the shared ID constants. One
 * UpgradeResult is created up front and is changed only when a call throws.
 */
package kd.fi.frm.upgradeservice.permitem;

import java.util.Collections;

import kd.bos.ext.permission.mservice.PermissionUpgradeServiceImpl;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.ExceptionUtils;

/**
 * 增加权限项
 */
public class FrmFormIdPermUpgradeService implements IUpgradeService {
    private static final Log log = LogFactory.getLog(FrmFormIdPermUpgradeService.class);

    public static final String FRM = "1VUEMJU4W57X";

    public static final String IEP = "3815fd11000209ac";

    public static final String VIEW = "47150e89000000ac";

    public static final String IMPORT = "4730fc9f000003ae";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey,
                                                    String sqlFileName) {
        UpgradeResult upgradeResult = new UpgradeResult();
        try {
            PermissionUpgradeServiceImpl permissionUpgradeService = new PermissionUpgradeServiceImpl();

            // Each scheme form is both source and target here and IMPORT is the listed item, done
            // first under FRM and then under IEP.
            permissionUpgradeService.addPermItemsByExistPermItem(VIEW,"frm_reconciliation_scheme",FRM,"frm_reconciliation_scheme",FRM, Collections.singletonList(IMPORT));
            permissionUpgradeService.addPermItemsByExistPermItem(VIEW,"ai_reconciliation_scheme",FRM,"ai_reconciliation_scheme",FRM, Collections.singletonList(IMPORT));

            permissionUpgradeService.addPermItemsByExistPermItem(VIEW,"frm_reconciliation_scheme",IEP,"frm_reconciliation_scheme",IEP, Collections.singletonList(IMPORT));
            permissionUpgradeService.addPermItemsByExistPermItem(VIEW,"ai_reconciliation_scheme",IEP,"ai_reconciliation_scheme",IEP, Collections.singletonList(IMPORT));

            // The target is now frm_recplan_impor with VIEW as the listed item, keyed off VIEW on
            // either scheme form, so both scheme forms feed the same target for each app.
            permissionUpgradeService.addPermItemsByExistPermItem(VIEW,"frm_reconciliation_scheme",FRM,"frm_recplan_impor",FRM, Collections.singletonList(VIEW));
            permissionUpgradeService.addPermItemsByExistPermItem(VIEW,"ai_reconciliation_scheme",FRM,"frm_recplan_impor",FRM, Collections.singletonList(VIEW));

            permissionUpgradeService.addPermItemsByExistPermItem(VIEW,"frm_reconciliation_scheme",IEP,"frm_recplan_impor",IEP, Collections.singletonList(VIEW));
            permissionUpgradeService.addPermItemsByExistPermItem(VIEW,"ai_reconciliation_scheme",IEP,"frm_recplan_impor",IEP, Collections.singletonList(VIEW));
            log.info("UPGRADE_PERMISSION_SUCCESS");
        } catch (Exception e) {
            upgradeResult.setSuccess(Boolean.FALSE);
            log.info("UPGRADE_PERMISSION_ERROR");
            upgradeResult.setErrorInfo("UPGRADE_PERMISSION_ERROR" + ExceptionUtils.getExceptionStackTraceMessage(e));
            return upgradeResult;
        }
        return upgradeResult;
    }
}

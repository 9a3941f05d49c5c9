/*
 * Pre-SQL upgrade step that follows the same pattern as the import service but lists only EXPORT.
 * It makes four addPermItemsByExistPermItem calls, keyed off VIEW on each reconciliation-scheme
 * form, first under FRM and then under IEP, with the same form and app as target. The result
 * object is left untouched on success and is marked failed on any exception.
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
public class FrmPermItemUpgradeService implements IUpgradeService {
    private static final Log log = LogFactory.getLog(FrmPermItemUpgradeService.class);

    public static final String FRM = "1VUEMJU4W57X";

    public static final String IEP = "3815fd11000209ac";

    public static final String VIEW = "47150e89000000ac";

    /**
     * This is the only ID constant not shared in value with FrmFormIdPermUpgradeService. Each
     * class declares its own copies, so changing an app or VIEW id requires editing both classes.
     */
    public static final String EXPORT = "4730fc9f000004ae";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey,
                                                    String sqlFileName) {
        UpgradeResult upgradeResult = new UpgradeResult();
        try {
            PermissionUpgradeServiceImpl permissionUpgradeService = new PermissionUpgradeServiceImpl();

            // Unlike the import service, nothing is added to frm_recplan_impor here.
            permissionUpgradeService.addPermItemsByExistPermItem(VIEW,"frm_reconciliation_scheme",FRM,"frm_reconciliation_scheme",FRM, Collections.singletonList(EXPORT));
            permissionUpgradeService.addPermItemsByExistPermItem(VIEW,"ai_reconciliation_scheme",FRM,"ai_reconciliation_scheme",FRM, Collections.singletonList(EXPORT));

            permissionUpgradeService.addPermItemsByExistPermItem(VIEW,"frm_reconciliation_scheme",IEP,"frm_reconciliation_scheme",IEP, Collections.singletonList(EXPORT));
            permissionUpgradeService.addPermItemsByExistPermItem(VIEW,"ai_reconciliation_scheme",IEP,"ai_reconciliation_scheme",IEP, Collections.singletonList(EXPORT));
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

/*
 * Stand-in for the platform's upgrade service interface: the upgrade framework calls one of these
 * around its upgrade SQL. Each service overrides the step it needs; the other does nothing.
 */
package kd.bos.service.upgrade;

public interface IUpgradeService {

    default UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return new UpgradeResult();
    }

    default UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return new UpgradeResult();
    }
}

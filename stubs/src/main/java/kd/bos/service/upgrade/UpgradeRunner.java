/*
 * Stand-in for the platform's upgrade framework: creates each upgrade service named on the command
 * line by class name, calls its before and after steps, prints each result and exits non-zero when
 * one failed. The database of each route is given by the system property db.ROUTE.url.
 */
package kd.bos.service.upgrade;

public class UpgradeRunner {

    public static void main(String[] args) throws Exception {
        boolean failed = false;
        for (String className : args) {
            IUpgradeService service = (IUpgradeService) Class.forName(className).getDeclaredConstructor().newInstance();
            failed |= !report(className + " before", service.beforeExecuteSqlWithResult(null, null, null, null));
            failed |= !report(className + " after", service.afterExecuteSqlWithResult(null, null, null, null));
        }
        if (failed) {
            System.exit(1);
        }
    }

    private static boolean report(String step, UpgradeResult result) {
        System.out.println(step + ": success=" + result.isSuccess() + " errorInfo=" + result.getErrorInfo());
        return result.isSuccess();
    }
}

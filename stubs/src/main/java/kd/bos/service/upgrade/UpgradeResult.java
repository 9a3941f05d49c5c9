/*
 * Stand-in for the platform's upgrade result: successful until a step sets it otherwise.
 */
package kd.bos.service.upgrade;

public class UpgradeResult {
    private boolean success = true;
    private String errorInfo;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}

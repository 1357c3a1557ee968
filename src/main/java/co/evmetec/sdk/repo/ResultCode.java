/*
 * Holds a private integer code, set through setCode, and an ok flag; three checks compare the code
 * to fixed values.
 */
package co.evmetec.sdk.repo;

public class ResultCode {
    private int code;
    public boolean ok;

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isCode90() {
        return code == 90;
    }

    public boolean isCodeMinusOne() {
        return code == -1;
    }

    public boolean isCode51() {
        return 51 == code;
    }
}

package TRom.pacesportstep;

/**
 * Stand-in for the host cloud's sport service types used by binding.
 */
public class PaceSportStubAndroid {

    public interface IBindDeviceCallback {
        void onBindDeviceCallback(BindDeviceResult result);
    }

    public static class BindDeviceResult {
        private final int ret;
        private final int errorCode;
        private final String errorMsg;

        public BindDeviceResult(int ret, int errorCode, String errorMsg) {
            this.ret = ret;
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        public int getRet() {
            return ret;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }
}

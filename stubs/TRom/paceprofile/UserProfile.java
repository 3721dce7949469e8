package TRom.paceprofile;

/**
 * Stand-in for the host cloud's user profile record.
 */
public class UserProfile {
    public String nick_name = "";
    public String phone_num = "";
    public int height;

    public String getNick_name() {
        return nick_name;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public int getHeight() {
        return height;
    }
}

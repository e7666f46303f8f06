package RenroNex;

public class UserInfo {

	public String name = "";
	public String password = "";
	public String email = "";
	public String phone = "";
	public String address = "";
	public String note = "";

    public UserInfo(String uname, String uPwd, String uEmail,
                    String uMobile, String uAddress, String uNote) {
		name = uname;
		password = uPwd;
		email = uEmail;
		phone = uMobile;
		address = uAddress;
		note = uNote;
	}

}

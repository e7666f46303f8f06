/*
 * Holds one user's name, client type, title, rating, wins and losses, all as strings that default
 * to empty.
 */
package RenroNex;

public class UserInfo {

	public String name = "";
	public String clientType = "";
	public String title = "";
	public String rating = "";
	public String wins = "";
	public String losses = "";

    public UserInfo(String uname, String uType, String uTitle,
                    String uRating, String uWins, String uLosses) {
		name = uname;
		clientType = uType;
		title = uTitle;
		rating = uRating;
		wins = uWins;
		losses = uLosses;
	}

}

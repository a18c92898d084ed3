package usrmgmt;

/** Stand-in for the usrmgmt.UserInfo class that this code uses. */
public class UserInfo {
}

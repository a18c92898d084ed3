package usrmgmt;

/** Stand-in for the usrmgmt.RoleInfo class that this code uses. */
public class RoleInfo {
}

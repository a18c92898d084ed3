package usrmgmt;

/** Stand-in for the usrmgmt.PwdPolicyInfo class that this code uses. */
public class PwdPolicyInfo {
}

package cn.galvorix.model;

/**
 * One member row of the organiser's sign-up lists (v1/meeting/management/...): who signed up,
 * the state of the sign-up (-1 refused, 0 not signed up, 1 waiting for checking, 2 waiting for
 * sign-in, 3 signed in), the times of each step and the extra sign-up fields as JSON text.
 */
public class MeetingManage {
    private String name;
    private String mobile;
    private String company;
    private String region;
    /**
     * A primitive int, so a missing value reads as 0, which is "not signed up" in the class
     * comment's codes.
     */
    private int status;
    /**
     * Extra sign-up fields as JSON text; it must be parsed before its fields can be shown.
     */
    private String other;
    private String signupTime;
    private String auditTime;
    private String signinTime;
    private String invitationTime;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCompany() {
        return company;
    }

    public String getRegion() {
        return region;
    }

    public int getStatus() {
        return status;
    }

    public String getOther() {
        return other;
    }

    public String getSignupTime() {
        return signupTime;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public String getSigninTime() {
        return signinTime;
    }

    public String getInvitationTime() {
        return invitationTime;
    }
}

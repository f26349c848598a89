/*
 * Error body that AddTeamMemberCallback parses to put ERROR_CODE into its broadcast.
 */
package net.lanranor.contentmanager.callback.post.jsonresponse;

public class TeamMemberResponse {
    public String errorCode;
}

// Stand-in for com.uservoice.uservoicesdk.Config (UserVoice feedback SDK): holds the settings the app gives.
package com.uservoice.uservoicesdk;

import java.util.Map;

public class Config {

    final String mSite;
    int mForumId;
    String mUserName;
    Map<String, String> mCustomFields;

    public Config(String site) {
        mSite = site;
    }

    public void setForumId(int forumId) {
        mForumId = forumId;
    }

    public void identifyUser(String id, String name, String email) {
        mUserName = name;
    }

    public void setCustomFields(Map<String, String> customFields) {
        mCustomFields = customFields;
    }
}

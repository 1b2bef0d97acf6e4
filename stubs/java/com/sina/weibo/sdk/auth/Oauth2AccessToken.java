// Stand-in for the Weibo SDK (its served package needs native libraries that exist only for
// Android devices): the access token type the share code keeps.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
}

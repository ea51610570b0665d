// Stand-in for the Weibo SDK's UsersAPI (the app only declares a field of it).
package com.sina.weibo.sdk.openapi;

public class UsersAPI {
}

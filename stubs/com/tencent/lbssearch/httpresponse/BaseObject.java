// Stand-in for the place search SDK's base of all answers.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
}

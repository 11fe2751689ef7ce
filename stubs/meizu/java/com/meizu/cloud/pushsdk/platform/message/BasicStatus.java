// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): the status a push request reports back when it cannot run; requests turn it into their callback's text.
package com.meizu.cloud.pushsdk.platform.message;

public class BasicStatus {
}

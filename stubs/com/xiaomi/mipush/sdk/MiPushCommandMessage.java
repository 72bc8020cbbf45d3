// Stand-in for Xiaomi push's MiPushCommandMessage: the result of a command (the code reads none of it).
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
}

package com.branoro.msmartsdk.common.datas;

/**
 * Push 6000: the user signed in elsewhere.
 */
public class DataPushUserLogin extends DataPush {
}

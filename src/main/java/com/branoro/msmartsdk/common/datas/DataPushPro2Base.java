package com.branoro.msmartsdk.common.datas;

/**
 * Push 6005: data sent from the server to a base station.
 */
public class DataPushPro2Base extends DataPush {
}

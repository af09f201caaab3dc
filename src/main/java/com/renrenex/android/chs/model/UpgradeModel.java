package com.renrenex.android.chs.model;

/**
 * Response of NeedUpgrade. Nothing reads any field beyond the APIModel envelope.
 */
public class UpgradeModel extends APIModel {
}

/*
 * Lists the face panel's entries in display order, each splitting at its comma into the drawable
 * name to look up and the token written into the text.
 */
package com.renrenex.android.chs.service;

import java.util.Arrays;
import java.util.List;

/**
 * 表情: each entry is "drawableName,[token]". The token is what goes into the text; the drawable
 * (found by name) is what the chat shows for it. "[back]" is the delete key of the face panel.
 */
public class FaceDefine {
    public static final List<String> FACE_LIST = Arrays.asList(
            "face_01,[微笑]",
            "face_02,[大笑]",
            "face_03,[害羞]",
            "face_04,[流泪]",
            "face_05,[生气]",
            "face_06,[惊讶]",
            "face_07,[爱心]",
            "face_08,[再见]",
            "face_back,[back]");

    /**
     * Counts the "[back]" delete entry too, so it is 9 for the list above.
     */
    public static final int FACE_COUNT = FACE_LIST.size();
}

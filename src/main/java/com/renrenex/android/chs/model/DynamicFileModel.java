/*
 * Pairs a file id with the file's address string for one file attached to a dynamic; the address
 * comes back exactly as stored, with no base put in front.
 */
package com.renrenex.android.chs.model;

public class DynamicFileModel {
    private int dynamic_file_id;
    private String user_dynamic_file_address;

    public int getDynamic_file_id() {
        return dynamic_file_id;
    }

    public void setDynamic_file_id(int dynamic_file_id) {
        this.dynamic_file_id = dynamic_file_id;
    }

    public String getUser_dynamic_file_address() {
        return user_dynamic_file_address;
    }

    public void setUser_dynamic_file_address(String user_dynamic_file_address) {
        this.user_dynamic_file_address = user_dynamic_file_address;
    }
}

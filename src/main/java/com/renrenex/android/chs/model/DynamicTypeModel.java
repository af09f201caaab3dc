/*
 * Describes one dynamic type by its id, display name and image string. It does not extend APIModel
 * and serves as the element type of DynamicTypesModel's list. The image value comes back as
 * stored, with no base put in front.
 */
package com.renrenex.android.chs.model;

public class DynamicTypeModel {
    private int dynamic_type_id;
    private String dynamic_type_name;
    private String dynamic_type_image;

    public int getDynamic_type_id() {
        return dynamic_type_id;
    }

    public String getDynamic_type_name() {
        return dynamic_type_name;
    }

    public String getDynamic_type_image() {
        return dynamic_type_image;
    }

    public void setDynamic_type_id(int dynamic_type_id) {
        this.dynamic_type_id = dynamic_type_id;
    }

    public void setDynamic_type_name(String dynamic_type_name) {
        this.dynamic_type_name = dynamic_type_name;
    }

    public void setDynamic_type_image(String dynamic_type_image) {
        this.dynamic_type_image = dynamic_type_image;
    }
}

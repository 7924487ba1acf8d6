/*
 * The body that MainModule.postDetail sends. Gson reads the private fields directly, so only
 * setters are needed, and each field name becomes a JSON key exactly as written, e.g.
 * restaurant_uuid. Every field is a String, numbers such as sdk included. A field that is never
 * set stays null and is left out of the JSON.
 */
package org.prinevex.android.crosswalkdemo.pojo;

public class PostDetailRes {
    private String api_token;
    private String brand;
    private String hardware;
    private String manufacturer;
    private String model;
    private String product;
    private String sdk;
    /**
     * In the staff-session test, type carries "kitchen" and module, three fields below, carries
     * "KMM".
     */
    private String type;
    private String version_code;
    private String id;
    private String module;
    private String other;
    private String restaurant_uuid;
    private String android_id;

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setRestaurant_uuid(String restaurant_uuid) {
        this.restaurant_uuid = restaurant_uuid;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }
}

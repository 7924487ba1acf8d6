/*
 * A printer record of eight fields, with accessors that store and return values unchanged; the
 * snake_case names follow the style of PostDetailRes's JSON keys.
 */
package org.prinevex.android.crosswalkdemo.pojo;

public class PrintReceiptRes {
    /**
     * An int, so an id that is never set reads as 0, not null.
     */
    private int id;
    private String ip_address;
    private String printer_name;
    private String imgurl;
    private String status;
    /**
     * Kept as text: a caller opening a socket must parse it, e.g. "9100" to 9100, and handle a
     * null or non-numeric value.
     */
    private String port_number;
    private String printer_brand;
    private String printer_model;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIp_address() {
        return ip_address;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public String getPrinter_name() {
        return printer_name;
    }

    public void setPrinter_name(String printer_name) {
        this.printer_name = printer_name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPort_number() {
        return port_number;
    }

    public void setPort_number(String port_number) {
        this.port_number = port_number;
    }

    public String getPrinter_brand() {
        return printer_brand;
    }

    public void setPrinter_brand(String printer_brand) {
        this.printer_brand = printer_brand;
    }

    public void setPrinter_model(String printer_model) {
        this.printer_model = printer_model;
    }
}

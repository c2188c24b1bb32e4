/*
 * Holds one name/value pair for headers, query parameters and form fields, storing a null name as
 * an empty string.
 */
package com.zennolor.avc.diga.main.control;

public class NameValue {

	public String name;
    public String value;

    public NameValue(String name, String value) {
        this.name = name == null ? "" : name;
        this.value = value;
    }

    public String getName(){
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

}

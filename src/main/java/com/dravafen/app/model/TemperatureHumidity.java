/*
 * Carries one temperature and humidity reading with its record and create time strings, on top of
 * the id and uid it inherits from Identity. Two static factories build it from a JSONObject:
 * parseJsonObject fills uid from the key uid, parseBabyJsonObject fills it from baby_id, and both
 * read every other key alike.
 */
package com.dravafen.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureHumidity extends Identity {

    private double temperature;
    private double humidity;
    private String record_time;
    private String create_time;

    /**
     * Shows the four own fields but not the inherited id and uid.
     */
    @Override
    public String toString() {
        return "TemperatureHumidity [temperature=" + temperature
                + ", humidity=" + humidity + ", record_time=" + record_time
                + ", create_time=" + create_time + "]";
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    /**
     * getHunmidity and setHunmidity are the only accessors for the humidity field.
     */
    public double getHunmidity() {
        return humidity;
    }

    public void setHunmidity(double humidity) {
        this.humidity = humidity;
    }

    public String getRecord_time() {
        return record_time;
    }

    public void setRecord_time(String record_time) {
        this.record_time = record_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * Each getString or getDouble throws JSONException when its key is absent, so a record lacking
     * any of the six keys yields an exception rather than a partly filled object.
     */
    public static TemperatureHumidity parseJsonObject(JSONObject jsonObject) throws JSONException {
        TemperatureHumidity temperatureHumidity = new TemperatureHumidity();
        temperatureHumidity.id = jsonObject.getString("id");
        temperatureHumidity.uid = jsonObject.getString("uid");
        temperatureHumidity.setTemperature(jsonObject.getDouble("temperature"));
        temperatureHumidity.setHunmidity(jsonObject.getDouble("humidity"));
        temperatureHumidity.setRecord_time(jsonObject.getString("record_time"));
        temperatureHumidity.setCreate_time(jsonObject.getString("create_time"));
        return temperatureHumidity;
    }

    public static TemperatureHumidity parseBabyJsonObject(JSONObject jsonObject) throws JSONException {
        TemperatureHumidity temperatureHumidity = new TemperatureHumidity();
        temperatureHumidity.id = jsonObject.getString("id");
        // The baby_id value goes into the same uid field, so once parsed, objects from the two
        // factories cannot be told apart by their fields.
        temperatureHumidity.uid = jsonObject.getString("baby_id");
        temperatureHumidity.setTemperature(jsonObject.getDouble("temperature"));
        temperatureHumidity.setHunmidity(jsonObject.getDouble("humidity"));
        temperatureHumidity.setRecord_time(jsonObject.getString("record_time"));
        temperatureHumidity.setCreate_time(jsonObject.getString("create_time"));
        return temperatureHumidity;
    }
}

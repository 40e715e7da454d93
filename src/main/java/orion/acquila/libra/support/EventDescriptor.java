/*
 * Data holder that Moshi maps to and from JSON, carrying an event id, a description and device
 * properties. Every getter and setter goes through one integer-coded switch. Each accessor passes
 * a fixed code to dispatchField, which takes the remainder against a value mixed from
 * PcgRandom.nextInt() to decide whether to read or assign a field. The public dispatch method
 * exposes the same switch.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class EventDescriptor {
    @Json(name = "EventId")
    private String eventId;
    @Json(name = "Description")
    private String description;
    @Json(name = "DeviceProperty")
    private DeviceInfo2 deviceProperty;

    public EventDescriptor() {

    }

    public String getEventId() {
        return (String) this.dispatchField(70170);
    }

    public void setEventId(String eventId) {
        this.dispatchField(81252, eventId);
    }

    public String getDescription() {
        return (String) this.dispatchField(34469);
    }

    public void setDescription(String description) {
        this.dispatchField(120642, description);
    }

    public DeviceInfo2 getDeviceProperty() {
        return (DeviceInfo2) this.dispatchField(36932);
    }

    public void setDeviceProperty(DeviceInfo2 deviceProperty) {
        this.dispatchField(14777, deviceProperty);
    }

    @SuppressWarnings("unused")
    public Object dispatch(int op, Object... args) {
        return this.dispatchField(op, args);
    }

    /**
     * Cases 1–3 return a field. Cases 4–6 cast args[0] and store it, then return null. Any other
     * remainder touches nothing and returns null. An args[0] of the wrong type throws
     * ClassCastException.
     */
    private Object dispatchField(int op, Object... args) {
        switch (op % (0xeaea77f8 ^ PcgRandom.nextInt())) {
            case 1:
                return this.description;
            case 2:
                return this.deviceProperty;
            case 3:
                return this.eventId;
            case 4:
                this.description = (String) args[0];
                break;
            case 5:
                this.deviceProperty = (DeviceInfo2) args[0];
                break;
            case 6:
                this.eventId = (String) args[0];
                break;
        }
        return null;
    }


}

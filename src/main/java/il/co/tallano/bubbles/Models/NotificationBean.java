/*
 * Carries one notification's id, type, status, data and title as plain strings. Each setter stores
 * its argument unchanged, null included, so any parsing of data is left to the caller.
 */
package il.co.tallano.bubbles.Models;

public class NotificationBean {
    private String id,type,status,data,title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

/*
 * Plain holder for one car record: car number, mobile number and driver name, plus a user token
 * and a branch id. Each is a string that is read and written only through its getter and setter,
 * with no checks or conversion.
 */
package il.co.tallano.bubbles.Models;

public class CarBean {
    private String carNo,mobileNo,driverName,userToken,branchId;

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }
}

/*
 * Mutable targeting values: location and gender are null and age is 0 until set. The tests show
 * age 30, male and latitude 52.5 reaching the MoPub request as m_age:30,m_gender:m and ll
 * 52.5,0.0.
 */
package com.nordenor.android.sdk.type;

import android.location.Location;

/** What the app knows of its user, passed on to the ad networks. */
public class TargetingParams {
    private Location location;
    private int age;
    private Gender gender;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }
}

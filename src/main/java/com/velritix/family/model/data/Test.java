/*
 * Builds simple id and name pairs; for example, fromTest(3) yields id "3" and name "name3".
 */
package com.velritix.family.model.data;

public class Test {
    public Test(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String id;
    public String name;

    public static Test fromTest(int position) {
        return new Test(String.valueOf(position), "name" + position);
    }
}

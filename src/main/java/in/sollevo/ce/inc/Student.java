/*
 * A student's admission number and name, read only; nothing in this class sets them.
 */
package in.sollevo.ce.inc;

public class Student {
    private String admission_no;
    private String name;

    public String getAdmissionNo() {
        return admission_no;
    }

    public String getName() {
        return name;
    }
}

package cn.alteza.stzapp.entity;

/**
 * One row of the address_node table: a province (head "86") or a city (head = its province's
 * code), in the national administrative division codes.
 */
public class AddressNode {
    private String code;
    private String name;
    private String head;

    public AddressNode(String code, String name, String head) {
        this.code = code;
        this.name = name;
        this.head = head;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * The picker wheels show each node by this text.
     */
    @Override
    public String toString() {
        return name;
    }
}

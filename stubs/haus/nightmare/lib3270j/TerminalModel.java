// Stand-in for the lib3270j library's TerminalModel, which no registry serves: only the members
// that the Connect dialog calls.
package haus.nightmare.lib3270j;

/**
 * The 3270 terminal models: 3278 (monochrome) and 3279 (colour) models 2 to 5, and a dynamic
 * model whose screen size is set per connection.
 */
public enum TerminalModel {
    IBM_3278_2(2, false),
    IBM_3278_3(3, false),
    IBM_3278_4(4, false),
    IBM_3278_5(5, false),
    IBM_3279_2(2, true),
    IBM_3279_3(3, true),
    IBM_3279_4(4, true),
    IBM_3279_5(5, true),
    IBM_DYNAMIC(0, true);

    private final int modelNumber;
    private final boolean color;

    TerminalModel(int modelNumber, boolean color) {
        this.modelNumber = modelNumber;
        this.color = color;
    }

    /** 2 to 5; 0 for the dynamic model. */
    public int getModelNumber() {
        return modelNumber;
    }

    public boolean isDynamic() {
        return this == IBM_DYNAMIC;
    }

    /** The 3279 model of that number when color, else the 3278 one. */
    public static TerminalModel forModel(int model, boolean color) {
        for (TerminalModel tm : values()) {
            if (!tm.isDynamic() && tm.modelNumber == model && tm.color == color) {
                return tm;
            }
        }
        throw new IllegalArgumentException("No terminal model " + model);
    }
}

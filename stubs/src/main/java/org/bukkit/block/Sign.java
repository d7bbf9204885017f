// Stand-in for the Bukkit API: only the members WelmeNex and the stand-in server call.
package org.bukkit.block;

public class Sign extends BlockState {
    private final Block block;
    private final String[] lines;

    Sign(Block block) {
        this.block = block;
        synchronized (block.lines) {
            lines = block.lines.clone();
        }
    }

    public String getLine(int index) {
        return lines[index];
    }

    public void setLine(int index, String line) {
        lines[index] = line;
    }

    /** Writes the lines back to the block. */
    public boolean update() {
        synchronized (block.lines) {
            System.arraycopy(lines, 0, block.lines, 0, 4);
        }
        return true;
    }
}

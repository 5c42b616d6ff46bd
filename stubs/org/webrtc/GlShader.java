// Stand-in for org.webrtc.GlShader of the RTC SDK's WebRTC build: keeps the sources and gives each
// attribute/uniform name a location; no GL calls.
package org.webrtc;

import java.util.HashMap;
import java.util.Map;

/**
 * Any label gets a location here, counted from zero in the order first asked; the real GlShader
 * throws for labels the program lacks.
 */
public class GlShader {
    private final String vertexSource;
    private final String fragmentSource;
    private final Map<String, Integer> locations = new HashMap<>();
    private boolean released;

    public GlShader(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    public int getAttribLocation(String label) {
        return location(label);
    }

    public int getUniformLocation(String label) {
        return location(label);
    }

    private int location(String label) {
        if (released) {
            throw new RuntimeException("The program has been released");
        }
        Integer loc = locations.get(label);
        if (loc == null) {
            loc = locations.size();
            locations.put(label, loc);
        }
        return loc;
    }

    public void useProgram() {
        if (released) {
            throw new RuntimeException("The program has been released");
        }
    }

    public void release() {
        released = true;
    }
}

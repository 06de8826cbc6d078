/*
 * Dictionary entry for a path. Its headword is its name, and its summary is its label followed by
 * its segments joined with "/". Segments are appended with addSegment and exposed read-only. The
 * id stays null until setId is called.
 */
package org.solvonex.recognizer;

import org.solvonex.recognizer.uitl.StringJoiner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PathEntry extends AbstractDictionaryEntry {

    private Long id;

    private List<String> segments = new ArrayList<>();

    private String name;

    private String label;

    public PathEntry(String name , String label) {
        this.name = name;
        this.label = label;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Callers get a read-only view; addSegment is the only way to grow the list.
     */
    public List<String> getSegments() {
        return Collections.unmodifiableList(segments);
    }

    /**
     * Builds the "/"-joined string anew on each call, so it reflects segments added later.
     */
    public String getPath() {
        return StringJoiner.join(getSegments(), "/", 0);
    }

    public String getLabel() {
        return label;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void addSegment(String name) {
        segments.add(name);
    }

    /**
     * The flag has no effect; the name is always returned.
     */
    @Override
    public String getHeadword(boolean isTraditionalChinese) {
        return getName();
    }

    @Override
    public String getSummary() {
        return getLabel() + " " + getPath();
    }
}

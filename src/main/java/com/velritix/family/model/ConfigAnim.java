package com.velritix.family.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder for a list of FrameAnimation entries; the list is null until setAnims is
 * called.
 */
public class ConfigAnim implements Serializable {

    private List<FrameAnimation> anims;

    public List<FrameAnimation> getAnims() {
        return anims;
    }

    public void setAnims(List<FrameAnimation> anims) {
        this.anims = anims;
    }

    private static final long serialVersionUID = 1L;

}

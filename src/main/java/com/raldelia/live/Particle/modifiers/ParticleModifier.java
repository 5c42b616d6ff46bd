/*
 * Contract for a per-particle update that is called with the particle's active age.
 */
package com.raldelia.live.Particle.modifiers;

import com.raldelia.live.Particle.Particle;

public interface ParticleModifier {
    //对具体的particle进行特定触发刷新
    void apply(Particle particle, long activeAge);
}

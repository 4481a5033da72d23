package com.bralefen.effsurpport;

/**
 * Stand-in for the effect renderer's GL program that draws textured sprites; it only records
 * which kind of program was asked for.
 */
public class Texture2dProgram {

    public enum ProgramType {
        TEXTURE_2D,
    }

    private final ProgramType mProgramType;

    public Texture2dProgram(ProgramType programType) {
        mProgramType = programType;
    }

    public ProgramType getProgramType() {
        return mProgramType;
    }

    /**
     * Holds no resources of its own, so this has nothing to free and may be called more than once.
     */
    public void release() {
    }
}

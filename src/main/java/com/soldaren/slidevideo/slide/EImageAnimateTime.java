/*
 * Defines five fixed image animation durations; each constant overrides getTime to return a whole
 * number of seconds in milliseconds, from 1000 for TIME1 to 5000 for TIME5.
 */
package com.soldaren.slidevideo.slide;

public enum  EImageAnimateTime {
    TIME1 {
        @Override
        public int getTime() {
            return 1000;
        }
    },
    TIME2 {
        @Override
        public int getTime() {
            return 2000;
        }
    },
    TIME3 {
        @Override
        public int getTime() {
            return 3000;
        }
    },
    TIME4 {
        @Override
        public int getTime() {
            return 4000;
        }
    },
    TIME5 {
        @Override
        public int getTime() {
            return 5000;
        }
    };

    /**
     * Abstract, so every constant supplies its own value in milliseconds; for example, TIME3 gives
     * 3000.
     */
    public abstract int getTime();

}

package com.lorlavio.android.core.task;

/**
 * How a {@link ConditionBus} name keeps its signals.
 */
public class Options {

    public enum Strategy {
        /**
         * A condition signalled again keeps the latest signal: it stays met, and tasks see the
         * time of the latest signal.
         */
        Latest
    }

    final Strategy strategy;

    private Options(Builder builder) {
        this.strategy = builder.strategy;
    }

    public static class Builder {
        private Strategy strategy = Strategy.Latest;

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Options build() {
            return new Options(this);
        }
    }
}

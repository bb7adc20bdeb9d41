/*
 * Immutable set of layout resource ids for one list section. The item layout is required; the
 * header, footer, loading, failed and empty layouts are optional. The nested Builder takes the
 * item id in its constructor and the others through chained setters, and build() copies them field
 * by field.
 */
package com.braletor.eagle.base.adapter;

public class SectionParameters {
    /**
     * Optional ids are boxed Integers, so null marks a layout that was never set.
     */
    public final Integer headerResourceId;
    public final Integer footerResourceId;
    /**
     * Primitive int because the Builder constructor always requires it.
     */
    public final int itemResourceId;
    public final Integer loadingResourceId;
    public final Integer failedResourceId;
    public final Integer emptyResourceId;

    private SectionParameters(Builder builder) {
        headerResourceId = builder.headerResourceId;
        footerResourceId = builder.footerResourceId;
        itemResourceId = builder.itemResourceId;
        loadingResourceId = builder.loadingResourceId;
        failedResourceId = builder.failedResourceId;
        emptyResourceId = builder.emptyResourceId;
    }

    public static class Builder {
        private final int itemResourceId;
        private Integer headerResourceId;
        private Integer footerResourceId;
        private Integer loadingResourceId;
        private Integer failedResourceId;
        private Integer emptyResourceId;

        public Builder(int itemResourceId) {
            this.itemResourceId = itemResourceId;
        }

        /**
         * Each setter returns the builder for chaining. Calling a setter twice keeps the last
         * value.
         */
        public Builder headerResourceId(int resourceId) {
            headerResourceId = resourceId;
            return this;
        }

        public Builder footerResourceId(int resourceId) {
            footerResourceId = resourceId;
            return this;
        }

        public Builder loadingResourceId(int resourceId) {
            loadingResourceId = resourceId;
            return this;
        }

        public Builder failedResourceId(int resourceId) {
            failedResourceId = resourceId;
            return this;
        }

        public Builder emptyResourceId(int resourceId) {
            emptyResourceId = resourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}

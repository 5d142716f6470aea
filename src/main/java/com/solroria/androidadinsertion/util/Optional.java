/*
 * Wraps a possibly null value so callers can check isPresent before calling get. Every empty
 * wrapper from of or ofNull is the one shared NULL_INSTANCE, while each non-null value gets a new
 * wrapper. Equality and hashing follow the wrapped value.
 */
package com.solroria.androidadinsertion.util;

public class Optional<T> {
   private T value;
   public static final Optional<? extends Object> NULL_INSTANCE = new Optional<>(null);

   private Optional(T value) {
      this.value = value;
   }

   public static <T> Optional<T> ofNull() {
      return (Optional<T>) NULL_INSTANCE;
   }

   public static <T> Optional<T> of(T value) {
      if (value == null)
         return (Optional<T>) NULL_INSTANCE;

      return new Optional<>(value);
   }

   public boolean isPresent() {
      return value != null;
   }

   public T get() {
      return value;
   }

   @Override public boolean equals(Object obj) {
      if (!(obj instanceof Optional)) return false;

      Optional optional = (Optional)obj;

      if (optional == this) return true;

      if (value == null && optional.value == null) return true;

      if (value != null && optional.value == null) return false;

      if (value == null && optional.value != null) return false;

      return value.equals(optional.value);
   }

   @Override public int hashCode() {
      // All empty wrappers hash to -1, which matches equals treating any two empty wrappers as
      // equal.
      if (value == null) return -1;

      return value.hashCode();
   }
}

/*
 * Orders sources by weighted random draw: getDefaultSource picks one entry, and sortByWeight
 * repeats that pick on a copy, removing each winner until the copy is empty.
 */
package com.solroria.common.models

interface WeightedSource {
  val weight: Int?
  val default: Boolean?
}

fun <T: WeightedSource> Collection<T>.getDefaultSource(rnOverride: Int? = null): IndexedWeightedSource<T> {
  val weightTotal = this.sumBy { it?.weight ?: 0 }
  var rn = rnOverride ?: if (weightTotal > 0) (0 until weightTotal).random() else 0

  var result = IndexedWeightedSource(0, this.first())
  this.forEachIndexed { idx, src ->
    if (result.source.default == true) {
      // if default is found don't compute anything
      return@forEachIndexed
    }
    if (rn < 0) {
      // no matter what it won't match
      return@forEachIndexed
    }

    // A default entry wins as soon as it is reached, and the first check then skips every later
    // entry.
    if (src.default == true) {
      result.idx = idx
      result.source = src
    } else {
      // Example: weights 2 and 3 with rn 3 give 1, then -2, so index 1 is picked.
      rn -= src.weight ?: 0
      if (rn <= 0) {
        result.idx = idx
        result.source = src
      }
    }
  }

  return result
}

fun <T: WeightedSource> Collection<T>.sortByWeight(rnOverride: Int? = null): MutableList<T> {
  // shallow copy cause we'll be modifying
  val sort = mutableListOf<T>()
  val list = this.toMutableList()

  while(list.isNotEmpty()) {
    list.getDefaultSource(rnOverride).apply {
      // add to sort
      sort.add(this.source)
      //then remove from list
      list.removeAt(this.idx)
    }
  }

  return sort
}

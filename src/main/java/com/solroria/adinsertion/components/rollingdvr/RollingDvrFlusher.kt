/*
 * Trims a playlist text to its newest segment groups, keeping the header lines and a set count of
 * groups that carry no ad cue tags. flush splits the stored text into lines and walks them from
 * the end. Each segment URI is grouped with the tag lines above it, and closed groups are copied
 * into flushedHistory. Once enough cue-free groups are kept, it restores file order and prepends
 * the header. It then counts segments and discontinuities in the dropped lines so updateHeaders
 * can advance the sequence tags.
 */
package com.solroria.adinsertion.components.rollingdvr

import timber.log.Timber

class RollingDvrFlusher (manifestHistory : String?, dvrWindow : Int) : DvrFlusher {
    private var manifestHistory : String? = manifestHistory
    private var dvrWindow : Int = dvrWindow
    private lateinit var manifestHistoryList : ArrayList<String>
    private lateinit var flushedHistory : ArrayList<String>

    /**
     * Only stores the inputs; nothing is recomputed until the next flush.
     */
    fun update(manifestHistory : String?, dvrWindow: Int){
        this.manifestHistory  = manifestHistory
        this.dvrWindow = dvrWindow
    }

    /**
     * Set by addHeaders to the count of lines before the first EXTINF line, and kept from the
     * previous flush when none is found; updateHeaders also uses it as the index of the first kept
     * line.
     */
    private var headerSize : Int = 0
    /**
     * Reads manifestHistoryList, so it must run before that list is cut down; returns null and
     * leaves list untouched when no line contains EXTINF.
     */
    private fun addHeaders(list: ArrayList<String>) : List<String>?{
        var newList = arrayListOf<String>()
        for(line in manifestHistoryList){
            if(!line.contains("EXTINF")){
                newList.add(line)
            }
            else{
               list.addAll(0,newList)
                headerSize = newList.size
               return list
            }
        }
        return null
    }

    /**
     * Also counts a DISCONTINUITY-SEQUENCE tag line, since its text contains DISCONTINUITY.
     */
    private fun checkForDisc(list: ArrayList<String>) : Int{
        var discCount = 0
        for(line in list){
            if(line.contains("DISCONTINUITY")){
                discCount += 1
            }
        }
        return discCount
    }

    private fun calculateNewSn(list: ArrayList<String>) : Int{
        var segmentsCount = 0
        for (line in list){
            if(line.endsWith(".ts")){
                segmentsCount += 1
            }
        }

        return segmentsCount
    }
    /**
     * Adds newSn to the first digit run and writes the sum over every digit run in the line, e.g.
     * #EXT-X-MEDIA-SEQUENCE:100 with newSn 3 gives #EXT-X-MEDIA-SEQUENCE:103; null when the line
     * has no digits.
     */
    private fun updateSequenceNumber(line: String, newSn : Int) : String?{
        val regex = Regex("(\\d+)")
        val oldSeqNum = regex.find(line)?.value

        if (oldSeqNum != null) {
            return regex.replace(line,(oldSeqNum.toInt() + newSn).toString())
        }

        return null
    }

    /**
     * Copies the first time like 2020-01-01T00:00:00+00:00 in startline over every match in line;
     * a time with fractional seconds or a Z suffix does not match, giving null.
     */
    private fun updatePDT(line : String, startline :String) : String?{
        val regex = Regex("(\\d+-\\d+-\\w+:\\d+:\\d+\\+\\d+:\\d+)")
        val oldPDT = regex.find(startline)?.value

        if (oldPDT != null) {
            return regex.replace(line,(oldPDT))
        }

        return null
    }

    private fun updateDiscontinuity(line: String, newDisc : Int) : String?{
        val regex = Regex("(\\d+)")
        val oldSeqNum = regex.find(line)?.value

        if (oldSeqNum != null) {
            return regex.replace(line,(oldSeqNum.toInt() + newDisc).toString())
        }

        return null
    }

    /**
     * Checks indexes 0 through headerSize inclusive; a rewrite that fails is only logged and the
     * line is left as it was.
     */
    private fun updateHeaders(newSn: Int, discCount : Int){
            var i: Int = 0
            if(headerSize >= 0){
                // walks the header lines and the first line after them (index headerSize)
                do{
                    if(flushedHistory.get(i).contains("MEDIA-SEQUENCE")){
                        if(updateSequenceNumber(flushedHistory.get(i), newSn) != null){
                            flushedHistory.set(i, updateSequenceNumber(flushedHistory.get(i), newSn)!!)
                        } else{
                            Timber.e("Was not able to update Media Sequence Header Line")
                        }
                    }

                    if (flushedHistory.get(i).contains("DISCONTINUITY-SEQUENCE")) {
                        if (updateDiscontinuity(flushedHistory.get(i), discCount) != null) {
                            flushedHistory.set(i, updateDiscontinuity(flushedHistory.get(i), discCount)!!)
                        } else {
                            Timber.e("Was not able to update Discontinuity Sequence Header Line")
                        }

                    }

                    // The new time comes from flushedHistory[headerSize], the oldest kept line
                    // after the header.
                    if (flushedHistory.get(i).contains("PROGRAM-DATE-TIME")) {
                        // Might need to update this for more safety not great way of handle this
                        if(updatePDT(flushedHistory.get(i), flushedHistory.get(headerSize)) != null){
                            flushedHistory.set(i, updatePDT(flushedHistory.get(i), flushedHistory.get(headerSize))!!)
                        } else {
                            Timber.e("was not able to update Program Date Time Header Line")
                        }

                    }

                    i++
                } while (i <= headerSize)
            }

    }

    /**
     * Returns 1 for a group with none of these cue tags, so summing results counts cue-free
     * groups.
     */
    private fun fragmentChecker(fragment : ArrayList<String>) : Int {
        loop@for(line in fragment) {
            if (line.contains("EXT-X-CUE:TYPE=\"SpliceOut\"") || line.contains("EXT-X-CUE-OUT-CONT") || line.contains("EXT-X-CUE-OUT") || line.contains("EXT-X-CUE-IN")) {
                return 0
            }
        }
        return 1
    }

    override fun flush() : String? {
        var fragment : ArrayList<String> = arrayListOf()
        var tempHistory : ArrayList<String> = arrayListOf()

        var prevTSfrag = false
        var fragCounter = 0
        var cleanFrag = 0

        if(dvrWindow <= 0){
            Timber.e("dvr window value cannot be any value below or equal to 0")
            return null
        }
        if(manifestHistory == null){
            Timber.w("ManifestHistory is not present!")
            return null
        } else{
            manifestHistoryList = manifestHistory!!.split("\n").toCollection(ArrayList())
            flushedHistory = ArrayList(manifestHistoryList.size)

            var i = manifestHistoryList.size - 1


            // Example, window 2, lines H1 H2 E s1.ts E s2.ts E s3.ts E s4.ts: groups [s4.ts, E]
            // and [s3.ts, E] close at s3.ts and s2.ts, cleanFrag reaches 2, and the next pass
            // returns H1 H2 E s3.ts E s4.ts with the media sequence raised by 2.
            while(i >= 0){
                // for checking the final fragment
                val idx = manifestHistoryList.indexOf(manifestHistoryList.get(i))
                // Tested at the start of a pass, so the return comes one pass after the closing
                // group.
                if(cleanFrag == dvrWindow){
                    flushedHistory.reverse()
                    if(addHeaders(flushedHistory) == null){
                        Timber.e("Wasn't able to add headers")
                    }

                    // The dropped part is the run of lines between the header and the kept window,
                    // so only the flushed-out lines are counted.
                    val keptCount = flushedHistory.size - headerSize
                    // In the example, size 10 and keptCount 4 give subList(2, 6), the E s1.ts E
                    // s2.ts lines.
                    manifestHistoryList = ArrayList(manifestHistoryList.subList(headerSize, manifestHistoryList.size - keptCount))
                    var flushDiscCount = checkForDisc(manifestHistoryList)
                    var flushSegmentsCount = calculateNewSn(manifestHistoryList)

                    // This is for update the sequence update and more
                    updateHeaders(flushSegmentsCount, flushDiscCount)

                    var flushedManifest = ""
                    flushedHistory.forEach{
                        // trimEnd drops the final newline and any other trailing whitespace.
                        flushedManifest += it + "\n"
                    }
                    return flushedManifest.trimEnd()
                }
                else{
                    // A second .ts line closes the buffered group, which holds the later URI then
                    // the tags above it, still reversed; it stays open when indexOf finds this
                    // text first at the final index.
                    if(manifestHistoryList.get(i).endsWith(".ts") && prevTSfrag){
                        if (idx != manifestHistoryList.size - 1){
                            cleanFrag +=  fragmentChecker(fragment)
                            fragCounter += 1
                            flushedHistory.addAll(fragment)
                            fragment.clear()
                            prevTSfrag = false
                        }
                    }


                    if(manifestHistoryList.get(i).endsWith(".ts")) {
                        fragment.add(manifestHistoryList.get(i))
                        prevTSfrag = true
                    }
                    else{
                        fragment.add(manifestHistoryList.get(i))
                    }
                    --i
                }
            }

            // Reached only when the loop ran out; the group left in fragment, the oldest one, was
            // never counted.
            if(dvrWindow > fragCounter){
                Timber.e("DVR window is $dvrWindow : total fragments is $fragCounter : DVR window cannot be bigger than total fragments" )
                return null
            }

            // Some groups carry cue tags, so the groups gathered so far are returned.
            if(cleanFrag < fragCounter){
                Timber.w("Fragments received are smaller than DVR window! DVR flushing Window: %s || Total fragments received: %s", dvrWindow, cleanFrag)

                flushedHistory.reverse()

                if(addHeaders(flushedHistory) == null){
                    Timber.e("Wasn't able to add headers")
                }
                // This is for update the sequence update and more
                manifestHistoryList.removeAll(flushedHistory)

                // removeAll above deleted every line equal to any kept line, header included, so
                // these counts cover only text absent from the output.
                var flushDiscCount = checkForDisc(manifestHistoryList)
                var flushSegmentsCount = calculateNewSn(manifestHistoryList)
                updateHeaders(flushSegmentsCount, flushDiscCount)

                var flushedManifest = ""
                flushedHistory.forEach{
                    flushedManifest += it + "\n"
                }
                return flushedManifest.trimEnd()
            }
        }
        // Reached when all groups are cue-free and the window was met only on the final pass.
        Timber.e("Unknown error preventing a flush of manifest history")
        return null
    }
}

/*
 * A predicate, returned as Any, that tests an item against a media label and a status label,
 * casting the item to BoostRequest when kind is 0 and to GroupedReport otherwise. An unrecognised
 * label on either side matches everything.
 */
package app.callbacks

import app.feed.BoostRequest

class ReportFilter(private val mediaType: String,
                   private val status: String,
                   private val kind: Int
) : (Any?) -> Any {
    override fun invoke(item: Any?): Any {
        return when (kind) {
            0 -> {
        val it = item as BoostRequest

        val isImpulso = it.mediaType
        val isStatus = it.status
        // Boost media types are compared exactly, while grouped reports ignore case; a value of
        // "Movie", for example, fails "filme" here but passes below.
        val matchMedia = when (mediaType) {
            "filme" -> isImpulso == "movie"
            "série" -> isImpulso == "tv"
            else -> true
        }
        val matchStatus = when (status) {
            "pendente" -> isStatus.equals("pendente", true)
            "adicionado" -> isStatus.equals("adicionado", true)
            "negado" -> isStatus.equals("negado", true)
            else -> true
        }
        matchMedia && matchStatus
            }
            else -> {
        val grouped = item as GroupedReport

        val matchMedia = when (mediaType) {
            "filme" -> grouped.mediaType.equals("movie", ignoreCase = true)
            "série" -> grouped.mediaType.equals("tv", ignoreCase = true)
            else -> true
        }
        // The label "em andamento" is looked up as "em_andamento" among the group's statuses.
        val matchStatus = when (status) {
            "pendente" -> grouped.uniqueStatuses.contains("pendente")
            "em andamento" -> grouped.uniqueStatuses.contains("em_andamento")
            "resolvido" -> grouped.uniqueStatuses.contains("resolvido")
            else -> true
        }
        matchMedia && matchStatus
            }
        }
    }
}

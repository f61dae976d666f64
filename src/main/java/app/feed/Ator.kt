package app.feed

/**
 * A cast entry for the series header list. fotoUrl is null when there is no photo.
 */
data class Ator(
  val nome: String,
  val fotoUrl: String? // URL da imagem
)

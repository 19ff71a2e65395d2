/*
 * Pairs a File with an immutable exists flag.
 */
package com.quatetra.bestreamfivezerotvboxapp.model

import java.io.File

class PlaylistPictureFilePathExistsModel(val exists: Boolean, val file: File)

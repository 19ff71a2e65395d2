/*
 * Import progress entry: a content type and its status text, both nullable.
 */
package com.quatetra.bestreamfivezerotvboxapp.model

class ImportStatusModel(var type: String? = null, var status: String? = null)

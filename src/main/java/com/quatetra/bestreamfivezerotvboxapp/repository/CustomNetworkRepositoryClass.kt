package com.quatetra.bestreamfivezerotvboxapp.repository

/**
 * Declares no members, so Kotlin gives it only a public no-argument constructor.
 */
class CustomNetworkRepositoryClass

/*
 * Stages of one link analysis: Idle before any request, Loading during the fetch, then Success or
 * Error.
 */
package com.example.apexdownloader.ui.main

import com.example.apexdownloader.engine.VideoFormat

sealed interface AnalysisState {
    data object Idle : AnalysisState
    data object Loading : AnalysisState
    data class Success(val url: String, val title: String, val thumbnail: String, val formats: List<VideoFormat>) : AnalysisState
    data class Error(val message: String) : AnalysisState
}

/*
 * Holds the discover screen state: a paged id stream taken from FeedDiscoverRepository, plus live
 * data for sections, featured people and the videos of a chosen section. It registers on the
 * engine event bus when created and republishes sections and people from FeedDiscoverModel on each
 * FeedUpdatedEvent. It unregisters in onCleared.
 */
package com.dorvira.murge.ui.feed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList

import com.dorvira.android.DorviRaEngine
import com.dorvira.model.data.vo.SectionVO
import com.dorvira.model.data.vo.UserVO
import com.dorvira.murge.model.FeedDiscoverModel
import com.squareup.otto.Subscribe

import io.reactivex.Observable

class FeedDiscoverViewModel : ViewModel() {
    var recordingIdList : Observable<PagedList<Long>> = FeedDiscoverRepository.recordingIdList
    var categoriesList : MutableLiveData<List<SectionVO>> = MutableLiveData()
    var usersList : MutableLiveData<List<UserVO>> = MutableLiveData()
    var currentCategoryVideos : MutableLiveData<List<Long>> = MutableLiveData()
    var playingDiscoverPosition: Pair<Int, Int> = Pair(0, 0)

    /**
     * Uses postValue so section videos can be delivered from a background thread.
     */
    private val observer = Observer<MutableList<Long>> { data ->
        currentCategoryVideos.postValue(data)
    }

    init {
        DorviRaEngine.engine().eventBus().register(this)
        // Seeds both lists at once, so observers get values before any update event arrives.
        categoriesList.postValue(FeedDiscoverModel.sections)
        usersList.postValue(FeedDiscoverModel.featuredPeople)
    }

    @Subscribe
    public fun feedUpdated(event: FeedDiscoverModel.FeedUpdatedEvent) {
        categoriesList.postValue(FeedDiscoverModel.sections)
        usersList.postValue(FeedDiscoverModel.featuredPeople)
    }

    override fun onCleared() {
        DorviRaEngine.engine().eventBus().unregister(this)
        super.onCleared()
    }

    fun loadSectionVideos(sectionId: Long) {
        FeedDiscoverModel.getSectionVideos(sectionId, observer)
    }

    fun reset() {
        // Clears the shared repository, then puts the playing position back to its starting pair.
        FeedDiscoverRepository.reset()
        playingDiscoverPosition = Pair(0, 0)
    }
}

/*
 * Holds the discover feed's featured users, discover sections and per-section video id lists in
 * process-wide state. init registers with the content poller and also fetches right away. Each
 * check fetches only the users or sections whose list is still empty. A fetch result replaces the
 * list contents, and a FeedUpdatedEvent is posted whether the fetch succeeded or failed. Section
 * video ids are served through one LiveData per section id, which is created and fetched on the
 * first request and reused on later ones.
 */
package com.dorvira.murge.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvira.mark2ui.ContentPollingManager
import com.dorvira.mark2ui.EventsBase
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.managers.DiscoverManager
import com.dorvira.model.data.vo.SectionVO
import com.dorvira.model.data.vo.UserVO
import io.reactivex.observers.DisposableObserver

object FeedDiscoverModel {

    var featuredPeople: MutableList<UserVO> = ArrayList()
    var sections: MutableList<SectionVO> = ArrayList()

    /**
     * Keyed by section id; an entry exists from its first request until its fetch fails.
     */
    private val sectionVideos = HashMap<Long, MutableLiveData<MutableList<Long>>>()

    fun init (){
        ContentPollingManager.addListener (object: ContentPollingManager.ContentPollingListener{
            override fun checkForUpdates() {
                checkNewContent()
            }
        })
        checkNewContent()
    }

    private fun checkNewContent() {
        // Lists that are not empty are never refetched here, so polling only retries loads that
        // returned nothing or failed.
        if (featuredPeople.size == 0) fetchUsers()
        if (sections.size == 0) fetchSections()
    }

    /**
     * An observer follows at most one section: it is removed from every LiveData before it is
     * attached to the requested one, so asking for section 7 and then section 9 leaves it on 9
     * only.
     */
    fun getSectionVideos (sectionId: Long, observer: Observer<MutableList<Long>>) {
        // detach the observer from any previously requested section
        for (e in sectionVideos.entries) {
            val ld = e.value
            ld.removeObserver (observer)
        }
        val existing = sectionVideos.containsKey (sectionId)
        if ( !existing ) {
            sectionVideos[sectionId] = MutableLiveData()
        }
        var ld: MutableLiveData<MutableList<Long>> = sectionVideos[sectionId]!!
        ld.observeForever (observer)

        if (existing) {
            ld.postValue(ld.value)
        } else {
            // An empty list is posted first, so the observer gets a value before the network
            // result arrives.
            ld.postValue(ArrayList<Long>())
            ObservableHelper.call(DiscoverManager.fetchDiscoverSectionVideos(sectionId))
                    .subscribe(object : DisposableObserver<MutableList<Long>>() {

                        override fun onNext(v: MutableList<Long>) {
                            ld.postValue(v)
                        }

                        override fun onError(e: Throwable) {
                            // Forget the failed section so the next request fetches it again.
                            if (sectionVideos[sectionId] === ld) sectionVideos.remove(sectionId)
                        }

                        override fun onComplete() {

                        }
                    })
        }
    }

    private fun fetchSections() {
        ObservableHelper.call(DiscoverManager.fetchDiscoverSections())
                .subscribe(object : DisposableObserver<MutableList<SectionVO>>() {

                    override fun onError(e: Throwable) {
                        onSectionsLoaded (false)
                    }

                    override fun onNext(result: MutableList<SectionVO>) {
                        // Contents are replaced in place, so anyone holding the list reference
                        // sees the new sections.
                        sections.clear()
                        sections.addAll (result)
                        onSectionsLoaded (true)
                    }

                    override fun onComplete() {

                    }
                })
    }

    private fun fetchUsers() {
        ObservableHelper.call(DiscoverManager.fetchFeaturedUsers())
                .subscribe(object : DisposableObserver<MutableList<UserVO>>() {

                    override fun onError(e: Throwable) {
                        onUsersLoaded (false)
                    }

                    override fun onNext(result: MutableList<UserVO>) {
                        featuredPeople.clear()
                        featuredPeople.addAll (result)
                        onUsersLoaded (true)
                    }

                    override fun onComplete() {

                    }
                })
    }

    private fun onUsersLoaded(success: Boolean) {
        // success is not read; both outcomes post the same event so the UI re-reads the lists.
        UiUtil.postEvent(FeedUpdatedEvent())
    }

    private fun onSectionsLoaded (success: Boolean) {
        UiUtil.postEvent(FeedUpdatedEvent())
    }

    fun reset() {
        // Only featured users are refetched; sections keep their current contents.
        fetchUsers()
    }

    /**
     * Posted through UiUtil after every users or sections load attempt.
     */
    class FeedUpdatedEvent: EventsBase.Event()

}

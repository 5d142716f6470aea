package com.cylara.web

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.cylara.activities.MainActivity
import com.cylara.databinding.FragmentNbcwebBinding
import com.cylara.fragments.NBCFragment
import com.cylara.utils.ActivityStarter
import com.cylara.utils.UriHelper
import com.cylara.utils.WebViewUtils

/**
 * A story in the app's web view (the fragment_nbcweb layout): the page is loaded with the
 * parameters that ask the site for its chromeless form (config stayInAppUriParameters); a link the
 * reader follows goes back to the activity as [MainActivity.LoadItemByUrl], so it opens as an item,
 * in another web page or in the browser. The toolbar shows the headline and shares the link.
 */
class NBCWebFragment() : NBCFragment(), NBCWebViewClient.Listener {

    private var binding: FragmentNbcwebBinding? = null

    constructor(url: String, title: String?) : this() {
        arguments?.putString(ARG_URL, url)
        arguments?.putString(ARG_TITLE, title)
    }

    val url: String? get() = arguments?.getString(ARG_URL)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentNbcwebBinding.inflate(inflater, container, false).also { binding = it }.root

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        val title = arguments?.getString(ARG_TITLE)
        binding.title.text = title
        binding.share.setOnClickListener {
            ActivityStarter.showSystemShareDialog(requireActivity(), title, url, null, null)
        }
        binding.webview.settings.javaScriptEnabled = true
        binding.webview.settings.domStorageEnabled = true
        binding.webview.webViewClient = object : NBCWebViewClient(this) {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                binding.progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                binding.progressBar.visibility = View.GONE
            }
        }
        eventBus.post(ShowNavBar())
        refreshContent()
    }

    override fun onDestroyView() {
        binding?.webview?.destroy()
        binding = null
        super.onDestroyView()
    }

    override fun onLoadUrl(url: String) {
        eventBus.post(MainActivity.LoadItemByUrl(url))
    }

    override fun resetFrag() {
        binding?.webview?.scrollTo(0, 0)
    }

    override fun refreshContent() {
        val webview = binding?.webview ?: return
        val url = url ?: return
        if (!WebViewUtils.isPackageInstalled(showToast = true)) return
        eventTracker.trackStoryLoaded(url)
        webview.loadUrl(UriHelper.addChromlessStoryParameters(Uri.parse(url)).toString())
    }

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_TITLE = "title"
    }
}
